/*
 * Defines a protocol buffer nano message of 22 string fields describing the calling app, device,
 * user and location, and converts it to and from protobuf wire bytes. clear sets every field to an
 * empty string, and writeTo, computeSerializedSize and mergeFrom all expect the fields to be
 * non-null. writeTo and computeSerializedSize follow the same per-field rules, so a change to
 * which fields are skipped when empty must be made in both. mergeFrom reads tags until the input
 * ends, and the two parseFrom methods run it on a fresh message from a byte array or from an open
 * input buffer.
 */
package com.iflytek.dripdevicebinding.pb.nano;

public interface BaseRequestProto {

  public static final class BaseRequest extends
      com.google.protobuf.nano.MessageNano {

    /**
     * Shared zero-length array handed out by emptyArray; volatile so a thread that sees it
     * non-null also sees the finished array.
     */
    private static volatile BaseRequest[] _emptyArray;
    public static BaseRequest[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          // Checked again under the lock because another thread may have created the array while
          // this one waited; without this check two different arrays could be handed out.
          if (_emptyArray == null) {
            _emptyArray = new BaseRequest[0];
          }
        }
      }
      return _emptyArray;
    }

    // string appid = 1;
    public String appid;

    // string clientVer = 2;
    public String clientVer;

    // string osid = 3;
    public String osid;

    // optional string imei = 4;
    public String imei;

    // optional string cpu = 5;
    public String cpu;

    // optional string mac = 6;
    public String mac;

    // optional string androidId = 7;
    public String androidId;

    // optional string openuuid = 8;
    public String openuuid;

    // optional string idfa = 9;
    public String idfa;

    // string uid = 10;
    public String uid;

    // optional string imsi = 11;
    public String imsi;

    // optional string caller = 12;
    public String caller;

    // optional string userId = 13;
    public String userId;

    // optional string token = 14;
    public String token;

    // optional string ap = 15;
    public String ap;

    // optional string ua = 16;
    public String ua;

    // optional string df = 17;
    public String df;

    // optional string longitude = 18;
    public String longitude;

    // optional string latitude = 19;
    public String latitude;

    // optional string position = 20;
    public String position;

    // optional string city = 21;
    public String city;

    // optional string cellId = 22;
    public String cellId;

    /**
     * Starts every field at its empty default through clear, so a new message serializes only the
     * four fields that are written even when empty.
     */
    public BaseRequest() {
      clear();
    }

    public BaseRequest clear() {
      appid = "";
      clientVer = "";
      osid = "";
      imei = "";
      cpu = "";
      mac = "";
      androidId = "";
      openuuid = "";
      idfa = "";
      uid = "";
      imsi = "";
      caller = "";
      userId = "";
      token = "";
      ap = "";
      ua = "";
      df = "";
      longitude = "";
      latitude = "";
      position = "";
      city = "";
      cellId = "";
      // -1 marks the cached serialized size as not yet computed, so after clearing the size is
      // worked out again instead of reusing a stale value.
      cachedSize = -1;
      return this;
    }

    /**
     * Writes fields in ascending field number. appid, clientVer, osid and uid are written even
     * when empty; every other field is written only when non-empty. Calling equals on each
     * optional field means none may be null, so set a field to "" rather than null to leave it
     * out.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      output.writeString(1, this.appid);
      output.writeString(2, this.clientVer);
      output.writeString(3, this.osid);
      if (!this.imei.equals("")) {
        output.writeString(4, this.imei);
      }
      if (!this.cpu.equals("")) {
        output.writeString(5, this.cpu);
      }
      if (!this.mac.equals("")) {
        output.writeString(6, this.mac);
      }
      if (!this.androidId.equals("")) {
        output.writeString(7, this.androidId);
      }
      if (!this.openuuid.equals("")) {
        output.writeString(8, this.openuuid);
      }
      if (!this.idfa.equals("")) {
        output.writeString(9, this.idfa);
      }
      // uid, field 10, is written unconditionally like the first three fields, even though it sits
      // between optional ones.
      output.writeString(10, this.uid);
      if (!this.imsi.equals("")) {
        output.writeString(11, this.imsi);
      }
      if (!this.caller.equals("")) {
        output.writeString(12, this.caller);
      }
      if (!this.userId.equals("")) {
        output.writeString(13, this.userId);
      }
      if (!this.token.equals("")) {
        output.writeString(14, this.token);
      }
      if (!this.ap.equals("")) {
        output.writeString(15, this.ap);
      }
      if (!this.ua.equals("")) {
        output.writeString(16, this.ua);
      }
      if (!this.df.equals("")) {
        output.writeString(17, this.df);
      }
      if (!this.longitude.equals("")) {
        output.writeString(18, this.longitude);
      }
      if (!this.latitude.equals("")) {
        output.writeString(19, this.latitude);
      }
      if (!this.position.equals("")) {
        output.writeString(20, this.position);
      }
      if (!this.city.equals("")) {
        output.writeString(21, this.city);
      }
      if (!this.cellId.equals("")) {
        output.writeString(22, this.cellId);
      }
      // Lets the base class append its own output after the declared fields.
      super.writeTo(output);
    }

    /**
     * Must count exactly what writeTo emits, field by field, since the result sizes the output.
     * For example appid "abc" costs one tag byte, one length byte and three data bytes, 5 in all;
     * an empty appid still costs 2 because it is always written.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(1, this.appid);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(2, this.clientVer);
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(3, this.osid);
      if (!this.imei.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(4, this.imei);
      }
      if (!this.cpu.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(5, this.cpu);
      }
      if (!this.mac.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(6, this.mac);
      }
      if (!this.androidId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(7, this.androidId);
      }
      if (!this.openuuid.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(8, this.openuuid);
      }
      if (!this.idfa.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(9, this.idfa);
      }
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(10, this.uid);
      if (!this.imsi.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(11, this.imsi);
      }
      if (!this.caller.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(12, this.caller);
      }
      if (!this.userId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(13, this.userId);
      }
      if (!this.token.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(14, this.token);
      }
      if (!this.ap.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(15, this.ap);
      }
      // Fields 16 and up need a two-byte tag, since their tag values start at 130 and one varint
      // byte holds at most 127; ua "x" therefore costs 2 + 1 + 1 = 4 bytes.
      if (!this.ua.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(16, this.ua);
      }
      if (!this.df.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(17, this.df);
      }
      if (!this.longitude.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(18, this.longitude);
      }
      if (!this.latitude.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(19, this.latitude);
      }
      if (!this.position.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(20, this.position);
      }
      if (!this.city.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(21, this.city);
      }
      if (!this.cellId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(22, this.cellId);
      }
      return size;
    }

    /**
     * Reads tags in a loop and stores each known string field. A field seen twice keeps its last
     * value, and fields absent from the input keep their current values, so merging into an
     * already used message mixes old and new data.
     */
    @Override
    public BaseRequest mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // Tag 0 is returned once the input is used up and ends the message.
          case 0:
            return this;
          default: {
            // Unknown tags are skipped so input with extra fields can still be read; a false
            // result ends parsing and returns what was read so far.
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Each tag is the field number shifted left by three with wire type 2, length-delimited,
          // in the low bits: field 1 gives 1*8+2 = 10 and field 22 gives 22*8+2 = 178.
          case 10: {
            this.appid = input.readString();
            break;
          }
          case 18: {
            this.clientVer = input.readString();
            break;
          }
          case 26: {
            this.osid = input.readString();
            break;
          }
          case 34: {
            this.imei = input.readString();
            break;
          }
          case 42: {
            this.cpu = input.readString();
            break;
          }
          case 50: {
            this.mac = input.readString();
            break;
          }
          case 58: {
            this.androidId = input.readString();
            break;
          }
          case 66: {
            this.openuuid = input.readString();
            break;
          }
          case 74: {
            this.idfa = input.readString();
            break;
          }
          case 82: {
            this.uid = input.readString();
            break;
          }
          case 90: {
            this.imsi = input.readString();
            break;
          }
          case 98: {
            this.caller = input.readString();
            break;
          }
          case 106: {
            this.userId = input.readString();
            break;
          }
          case 114: {
            this.token = input.readString();
            break;
          }
          case 122: {
            this.ap = input.readString();
            break;
          }
          case 130: {
            this.ua = input.readString();
            break;
          }
          case 138: {
            this.df = input.readString();
            break;
          }
          case 146: {
            this.longitude = input.readString();
            break;
          }
          case 154: {
            this.latitude = input.readString();
            break;
          }
          case 162: {
            this.position = input.readString();
            break;
          }
          case 170: {
            this.city = input.readString();
            break;
          }
          case 178: {
            this.cellId = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses a complete byte array into a fresh message; malformed input raises
     * InvalidProtocolBufferNanoException.
     */
    public static BaseRequest parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new BaseRequest(), data);
    }

    /**
     * Reads from a caller-supplied buffer into a fresh message, stopping wherever mergeFrom stops.
     */
    public static BaseRequest parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new BaseRequest().mergeFrom(input);
    }
  }
}
