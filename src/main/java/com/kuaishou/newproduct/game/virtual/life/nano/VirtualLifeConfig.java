/*
 * Protobuf-nano messages for fetching client config modules. A request lists ClientConfigParam
 * name-version pairs, and a response carries ClientConfig name-data pairs. Each message writes its
 * fields in field-number order and skips default values. computeSerializedSize follows the same
 * rules, so the reported size matches the bytes written. mergeFrom reads tags until the input
 * ends, appends repeated elements and skips unknown fields, so a message with added fields still
 * parses.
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
 * Client config messages of the long connection (command Client.Config.Get), as protobuf-nano
 * messages. A null string is written as absent.
 */
public interface VirtualLifeConfig {

    /**
     * One module the client holds, with the version it holds (0 for none).
     */
    final class ClientConfigParam extends MessageNano {
        /**
         * The empty default is not written, so an empty name and an absent one read back the same.
         */
        public String name = "";
        public int version;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (name != null && !name.isEmpty()) {
                output.writeString(1, name);
            }
            // Version 0 is not written. A negative version is written, and takes ten bytes, as
            // protobuf int32 does.
            if (version != 0) {
                output.writeInt32(2, version);
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (name != null && !name.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(1, name);
            }
            if (version != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, version);
            }
            return size;
        }

        @Override
        public ClientConfigParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tag 10 is field 1 with wire type 2, (1 << 3) | 2, a length-delimited string. Tag
                // 16 is field 2 with wire type 0, (2 << 3) | 0, a varint. readTag gives 0 at the
                // end of the input.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    name = input.readString();
                } else if (tag == 16) {
                    version = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    // Reached when parseUnknownField returns false, which happens for an end-group
                    // tag. Other unknown fields are skipped and the loop goes on.
                    return this;
                }
            }
        }
    }

    final class ClientConfigGetRequest extends MessageNano {
        /**
         * Starts empty rather than null, so mergeFrom can append to it.
         */
        public ClientConfigParam[] clientConfigParam = new ClientConfigParam[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (clientConfigParam != null) {
                for (ClientConfigParam param : clientConfigParam) {
                    if (param != null) {
                        // writeMessage writes the tag and the nested message's size before its
                        // fields, so writeTo and computeSerializedSize must skip the same null
                        // entries.
                        output.writeMessage(1, param);
                    }
                }
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (clientConfigParam != null) {
                for (ClientConfigParam param : clientConfigParam) {
                    if (param != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, param);
                    }
                }
            }
            return size;
        }

        @Override
        public ClientConfigGetRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tag 10 is field 1 with wire type 2, each occurrence one embedded
                // ClientConfigParam.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    ClientConfigParam param = new ClientConfigParam();
                    input.readMessage(param);
                    // Grows by one per element, keeping wire order. Merging into a request that
                    // already has entries appends rather than replaces.
                    clientConfigParam = Arrays.copyOf(clientConfigParam, clientConfigParam.length + 1);
                    clientConfigParam[clientConfigParam.length - 1] = param;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static ClientConfigGetRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Malformed or truncated bytes throw InvalidProtocolBufferNanoException instead of
            // returning a partial request.
            return MessageNano.mergeFrom(new ClientConfigGetRequest(), data);
        }
    }

    /**
     * One module: data is its JSON text {"version":V,"data":{...}}.
     */
    final class ClientConfig extends MessageNano {
        public String name = "";
        /**
         * Defaults to empty, so a module sent without data arrives as an empty string, not null.
         */
        public String data = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (name != null && !name.isEmpty()) {
                output.writeString(1, name);
            }
            if (data != null && !data.isEmpty()) {
                output.writeString(2, data);
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (name != null && !name.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(1, name);
            }
            if (data != null && !data.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(2, data);
            }
            return size;
        }

        @Override
        public ClientConfig mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tag 10 is field 1, the name, and 18 is (2 << 3) | 2, field 2, the
                // length-delimited data string.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    name = input.readString();
                } else if (tag == 18) {
                    data = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    /**
     * Holds only the modules that are newer than the versions the request gave.
     */
    final class ClientConfigGetResponse extends MessageNano {
        /**
         * Empty when the server sends no modules. Null entries are skipped when writing.
         */
        public ClientConfig[] clientConfig = new ClientConfig[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (clientConfig != null) {
                for (ClientConfig config : clientConfig) {
                    if (config != null) {
                        output.writeMessage(1, config);
                    }
                }
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (clientConfig != null) {
                for (ClientConfig config : clientConfig) {
                    if (config != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, config);
                    }
                }
            }
            return size;
        }

        @Override
        public ClientConfigGetResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Each tag-10 field holds one embedded ClientConfig, read fully before the next
                // tag.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    ClientConfig config = new ClientConfig();
                    input.readMessage(config);
                    // Appended in wire order, so modules keep the order the server sent them.
                    clientConfig = Arrays.copyOf(clientConfig, clientConfig.length + 1);
                    clientConfig[clientConfig.length - 1] = config;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static ClientConfigGetResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Malformed or truncated bytes throw InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new ClientConfigGetResponse(), data);
        }
    }
}
