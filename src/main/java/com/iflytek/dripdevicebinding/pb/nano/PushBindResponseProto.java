/*
 * Defines the protobuf nano message returned for a push binding request, holding a result code and
 * a description as strings, and converts it to and from wire bytes. Both fields start empty, are
 * written even when empty, and are read back by tags 10 and 18, which are fields 1 and 2 with the
 * length-delimited wire type.
 */
package com.iflytek.dripdevicebinding.pb.nano;

public interface PushBindResponseProto {

  public static final class PushBindResponse extends
      com.google.protobuf.nano.MessageNano {

    private static volatile PushBindResponse[] _emptyArray;
    public static PushBindResponse[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new PushBindResponse[0];
          }
        }
      }
      return _emptyArray;
    }

    // string retCode = 1;
    public String retCode;

    // string retDesc = 2;
    public String retDesc;

    public PushBindResponse() {
      clear();
    }

    public PushBindResponse clear() {
      retCode = "";
      retDesc = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Writing both fields unconditionally means an empty response still costs 4 bytes, and
      // computeSerializedSize counts them the same way.
      output.writeString(1, this.retCode);
      output.writeString(2, this.retDesc);
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(1, this.retCode);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(2, this.retDesc);
      return size;
    }

    @Override
    public PushBindResponse mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      // A later occurrence of a field overwrites the earlier one; parsing ends at tag 0 or when
      // parseUnknownField returns false for an unknown tag.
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
            this.retCode = input.readString();
            break;
          }
          case 18: {
            this.retDesc = input.readString();
            break;
          }
        }
      }
    }

    public static PushBindResponse parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new PushBindResponse(), data);
    }

    public static PushBindResponse parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new PushBindResponse().mergeFrom(input);
    }
  }
}
