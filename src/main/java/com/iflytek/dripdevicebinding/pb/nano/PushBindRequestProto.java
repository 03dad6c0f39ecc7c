/*
 * Defines two protobuf nano messages for a push binding request: PushBindRequest nests the shared
 * BaseRequest as field 1 and a CustomParam as field 2, and CustomParam carries two string fields.
 * Nested fields start as null and are written and sized only when set, while CustomParam's strings
 * are written even when empty. On parsing, PushBindRequest creates each nested message the first
 * time its tag appears and then lets that message read its own length-delimited bytes.
 */
package com.iflytek.dripdevicebinding.pb.nano;

public interface PushBindRequestProto {

  public static final class PushBindRequest extends
      com.google.protobuf.nano.MessageNano {

    private static volatile PushBindRequest[] _emptyArray;
    public static PushBindRequest[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new PushBindRequest[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional .BaseRequest base = 1;
    public com.iflytek.dripdevicebinding.pb.nano.BaseRequestProto.BaseRequest base;

    // optional .CustomParam params = 2;
    public CustomParam params;

    public PushBindRequest() {
      clear();
    }

    /**
     * Drops the references to the nested messages rather than clearing them, so objects held
     * elsewhere keep their contents; a null base or params is left out of the output and the size.
     */
    public PushBindRequest clear() {
      base = null;
      params = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (this.base != null) {
        output.writeMessage(1, this.base);
      }
      if (this.params != null) {
        output.writeMessage(2, this.params);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Each nested message adds its tag, a length prefix and its own serialized size; null ones
      // add nothing, matching writeTo.
      if (this.base != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeMessageSize(1, this.base);
      }
      if (this.params != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeMessageSize(2, this.params);
      }
      return size;
    }

    @Override
    public PushBindRequest mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            // Creates the nested message only if absent, so a second occurrence of field 1 merges
            // into the existing BaseRequest instead of replacing it, with the later value winning
            // for string fields present in both.
            if (this.base == null) {
              this.base = new com.iflytek.dripdevicebinding.pb.nano.BaseRequestProto.BaseRequest();
            }
            // readMessage confines reading to the length prefix, so the nested mergeFrom stops at
            // the end of its own bytes rather than consuming the rest of the outer message.
            input.readMessage(this.base);
            break;
          }
          case 18: {
            if (this.params == null) {
              this.params = new CustomParam();
            }
            input.readMessage(this.params);
            break;
          }
        }
      }
    }

    public static PushBindRequest parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new PushBindRequest(), data);
    }

    public static PushBindRequest parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new PushBindRequest().mergeFrom(input);
    }
  }

  /**
   * Holds two string fields that start empty and, unlike most of BaseRequest, are always written.
   */
  public static final class CustomParam extends
      com.google.protobuf.nano.MessageNano {

    private static volatile CustomParam[] _emptyArray;
    public static CustomParam[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CustomParam[0];
          }
        }
      }
      return _emptyArray;
    }

    // string platformId = 1;
    public String platformId;

    // string platformDeviceId = 2;
    public String platformDeviceId;

    public CustomParam() {
      clear();
    }

    public CustomParam clear() {
      platformId = "";
      platformDeviceId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Both strings are written even when empty, so an empty CustomParam still serializes to 4
      // bytes: a tag byte and a zero length byte per field.
      output.writeString(1, this.platformId);
      output.writeString(2, this.platformDeviceId);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(1, this.platformId);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(2, this.platformDeviceId);
      return size;
    }

    @Override
    public CustomParam mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.platformId = input.readString();
            break;
          }
          case 18: {
            this.platformDeviceId = input.readString();
            break;
          }
        }
      }
    }

    public static CustomParam parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new CustomParam(), data);
    }

    public static CustomParam parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new CustomParam().mergeFrom(input);
    }
  }
}
