/*
 * Encodes and decodes the profile get and update messages with protobuf-nano. Each message writes
 * only fields that differ from their defaults (zero, empty or null), and computeSerializedSize
 * mirrors writeTo field for field, because MessageNano sizes the output buffer from it before
 * calling writeTo. Decoding runs one tag loop per message: tag 0 ends the input, known tags fill
 * fields, and other tags are skipped. Nested messages are created on first sight, so
 * ProfileGetResponse and ProfileUpdateRequest each carry a UserProfile that wraps one
 * BasicProfile.
 */
package com.kuaishou.newproduct.game.virtual.life.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Profile messages of the long connection (commands Profile.Get and Profile.Update), as
 * protobuf-nano messages. A null string is written as absent.
 */
public interface VirtualLifeProfile {

    /**
     * The editable user fields; an empty name or avatar and a gender of 0 are never sent, so a
     * receiver cannot tell them apart from unset fields.
     */
    final class BasicProfile extends MessageNano {
        public String name = "";
        public String avatar = "";
        public int gender;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (name != null && !name.isEmpty()) {
                output.writeString(1, name);
            }
            if (avatar != null && !avatar.isEmpty()) {
                output.writeString(2, avatar);
            }
            // Zero is the default and is left out; a negative gender is written by writeInt32 as a
            // 10-byte varint.
            if (gender != 0) {
                output.writeInt32(3, gender);
            }
        }

        @Override
        protected int computeSerializedSize() {
            // Must add exactly the bytes writeTo emits; for example a name "Ann" costs 1 tag byte,
            // 1 length byte and 3 data bytes, 5 in all.
            int size = 0;
            if (name != null && !name.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(1, name);
            }
            if (avatar != null && !avatar.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(2, avatar);
            }
            if (gender != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, gender);
            }
            return size;
        }

        @Override
        public BasicProfile mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is field number << 3 | wire type: 10 is field 1 length-delimited (1<<3|2),
                // 18 is field 2, and 24 is field 3 as a varint (3<<3|0).
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // If field 1 appears twice, the last value wins.
                    name = input.readString();
                } else if (tag == 18) {
                    avatar = input.readString();
                } else if (tag == 24) {
                    gender = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    // parseUnknownField skips a field this class does not know and returns false
                    // only on an end-group tag, which ends the loop.
                    return this;
                }
            }
        }

        /**
         * Malformed bytes throw InvalidProtocolBufferNanoException; an empty array yields a
         * message with all defaults.
         */
        public static BasicProfile parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new BasicProfile(), data);
        }
    }

    final class UserProfile extends MessageNano {
        public BasicProfile basicProfile;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Presence is decided by null alone: an all-default BasicProfile is still written as
            // field 1 with length 0.
            if (basicProfile != null) {
                output.writeMessage(1, basicProfile);
            }
        }

        @Override
        protected int computeSerializedSize() {
            return basicProfile == null ? 0 : CodedOutputByteBufferNano.computeMessageSize(1, basicProfile);
        }

        @Override
        public UserProfile mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // Reusing an existing instance means a second field-1 entry merges into the
                    // first instead of replacing it.
                    if (basicProfile == null) {
                        basicProfile = new BasicProfile();
                    }
                    input.readMessage(basicProfile);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static UserProfile parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new UserProfile(), data);
        }
    }

    final class ProfileGetRequest extends MessageNano {
        public long userId;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A userId of 0 is left out, so asking for user 0 sends an empty message.
            if (userId != 0) {
                output.writeInt64(1, userId);
            }
        }

        @Override
        protected int computeSerializedSize() {
            return userId == 0 ? 0 : CodedOutputByteBufferNano.computeInt64Size(1, userId);
        }

        @Override
        public ProfileGetRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 8) {
                    // Tag 8 is field 1 as a varint (1<<3|0).
                    userId = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static ProfileGetRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ProfileGetRequest(), data);
        }
    }

    final class ProfileGetResponse extends MessageNano {
        public UserProfile userProfile;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null userProfile gives an empty response of zero bytes.
            if (userProfile != null) {
                output.writeMessage(1, userProfile);
            }
        }

        @Override
        protected int computeSerializedSize() {
            return userProfile == null ? 0 : CodedOutputByteBufferNano.computeMessageSize(1, userProfile);
        }

        @Override
        public ProfileGetResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    if (userProfile == null) {
                        userProfile = new UserProfile();
                    }
                    input.readMessage(userProfile);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static ProfileGetResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ProfileGetResponse(), data);
        }
    }

    /**
     * updateFiled lists the fields to change: 1 name, 2 avatar, 3 gender (the BasicProfile field
     * numbers).
     */
    final class ProfileUpdateRequest extends MessageNano {
        public UserProfile userProfile;
        /**
         * Starts as the library's shared empty array rather than null, so the decoder can append
         * to it at once.
         */
        public int[] updateFiled = WireFormatNano.EMPTY_INT_ARRAY;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (userProfile != null) {
                output.writeMessage(1, userProfile);
            }
            if (updateFiled != null) {
                // Written unpacked, one tag-16 entry per element: {1, 3} becomes the bytes 0x10
                // 0x01 0x10 0x03.
                for (int field : updateFiled) {
                    output.writeInt32(2, field);
                }
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = userProfile == null ? 0 : CodedOutputByteBufferNano.computeMessageSize(1, userProfile);
            if (updateFiled != null) {
                for (int field : updateFiled) {
                    // Each small value costs 2 bytes, one for the tag and one for the value, so
                    // {1, 3} adds 4.
                    size += CodedOutputByteBufferNano.computeInt32Size(2, field);
                }
            }
            return size;
        }

        @Override
        public ProfileUpdateRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    if (userProfile == null) {
                        userProfile = new UserProfile();
                    }
                    input.readMessage(userProfile);
                } else if (tag == 16) {
                    // Each tag-16 entry grows the array by one copy, which keeps the order the
                    // values had on the wire.
                    int[] fields = Arrays.copyOf(updateFiled, updateFiled.length + 1);
                    fields[updateFiled.length] = input.readInt32();
                    updateFiled = fields;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static ProfileUpdateRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ProfileUpdateRequest(), data);
        }
    }

    /**
     * Empty on success; the outcome travels in the packet's error code.
     */
    final class ProfileUpdateResponse extends MessageNano {
        /**
         * writeTo and computeSerializedSize are not overridden, so the MessageNano defaults apply
         * and this message always serializes to zero bytes.
         */
        @Override
        public ProfileUpdateResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Reads and discards every field until the input ends or an end-group tag is
                // reached.
                if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static ProfileUpdateResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ProfileUpdateResponse(), data);
        }
    }
}
