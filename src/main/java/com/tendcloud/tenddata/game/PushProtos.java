package com.tendcloud.tenddata.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The push protocol's messages in protocol buffers' wire format. A Message holds id (1, string),
 * type (2, int32), sendTime (3, int64) and content (4, bytes); Command and Ack carry no field read
 * here, and fields not known are skipped when parsing.
 */
final class PushProtos {

    static final class Message {

        String id = "";
        int type;
        long sendTime;
        byte[] content = new byte[0];

        static Message parseFrom(byte[] data) throws IOException {
            Message message = new Message();
            Reader reader = new Reader(data);
            while (reader.position < data.length) {
                int tag = (int) reader.varint();
                if (tag == 10) {
                    message.id = new String(reader.bytes(), StandardCharsets.UTF_8);
                } else if (tag == 16) {
                    message.type = (int) reader.varint();
                } else if (tag == 24) {
                    message.sendTime = reader.varint();
                } else if (tag == 34) {
                    message.content = reader.bytes();
                } else {
                    reader.skip(tag);
                }
            }
            return message;
        }

        static byte[] toByteArray(Message message) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeBytes(out, 10, message.id.getBytes(StandardCharsets.UTF_8));
            writeVarint(out, 16);
            writeVarint(out, message.type);
            writeVarint(out, 24);
            writeVarint(out, message.sendTime);
            writeBytes(out, 34, message.content);
            return out.toByteArray();
        }
    }

    static final class Command {

        static Command parseFrom(byte[] data) throws IOException {
            Reader reader = new Reader(data);
            while (reader.position < data.length) {
                reader.skip((int) reader.varint());
            }
            return new Command();
        }

        static byte[] toByteArray(Command command) {
            return new byte[0];
        }
    }

    static final class Ack {

        static byte[] toByteArray(Ack ack) {
            return new byte[0];
        }
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void writeBytes(ByteArrayOutputStream out, int tag, byte[] value) {
        writeVarint(out, tag);
        writeVarint(out, value.length);
        out.write(value, 0, value.length);
    }

    private static final class Reader {

        final byte[] data;
        int position;

        Reader(byte[] data) {
            this.data = data;
        }

        long varint() throws IOException {
            long value = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (position >= data.length) {
                    throw new IOException("truncated varint");
                }
                byte b = data[position++];
                value |= (long) (b & 0x7F) << shift;
                if (b >= 0) {
                    return value;
                }
            }
            throw new IOException("malformed varint");
        }

        byte[] bytes() throws IOException {
            int length = (int) varint();
            if (length < 0 || position + length > data.length) {
                throw new IOException("truncated field");
            }
            position += length;
            return Arrays.copyOfRange(data, position - length, position);
        }

        /** Skips one field of the tag's wire type: varint, 64-bit, length-delimited or 32-bit. */
        void skip(int tag) throws IOException {
            int wireType = tag & 7;
            if (wireType == 0) {
                varint();
            } else if (wireType == 2) {
                bytes();
            } else if (wireType == 1 || wireType == 5) {
                position += wireType == 1 ? 8 : 4;
                if (position > data.length) {
                    throw new IOException("truncated field");
                }
            } else {
                throw new IOException("unknown wire type " + wireType);
            }
        }
    }
}
