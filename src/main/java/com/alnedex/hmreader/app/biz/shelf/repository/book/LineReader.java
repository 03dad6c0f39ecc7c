package com.alnedex.hmreader.app.biz.shelf.repository.book;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads a text line by line and keeps each line's terminator ("\n", "\r\n" or "\r"), so the
 * lengths of the lines add up to character offsets in the text.
 */
class LineReader {

    private final Reader reader;
    private final char[] buffer = new char[8192];
    private int position;
    private int limit;

    LineReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * The next line with its terminator, or null at the end of the text.
     */
    String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        while (true) {
            if (position >= limit) {
                limit = reader.read(buffer);
                position = 0;
                if (limit <= 0) {
                    limit = 0;
                    return line.length() == 0 ? null : line.toString();
                }
            }
            char c = buffer[position++];
            line.append(c);
            if (c == '\n') {
                return line.toString();
            }
            if (c == '\r') {
                if (position >= limit) {
                    limit = reader.read(buffer);
                    position = 0;
                    if (limit <= 0) {
                        limit = 0;
                        return line.toString();
                    }
                }
                if (buffer[position] == '\n') {
                    line.append(buffer[position++]);
                }
                return line.toString();
            }
        }
    }

    void close() throws IOException {
        reader.close();
    }
}
