/*
 * HTTP file entity that sends only the bytes of a file from a given position onward. Both the
 * reported length and the written body skip the first position bytes.
 */
package com.jd.surdoc.sync.taskbac;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.http.entity.FileEntity;

class FileChannelEntity extends FileEntity {

    private long position;

    public FileChannelEntity(File file, String contentType, Long position) {

        super(file, contentType);

        // The Long argument is unboxed here, so a null position throws a NullPointerException.
        this.position = position;
    }

    public long getContentLength() {
        // For example, a 5000-byte file at position 2048 reports 2952 bytes.
        return this.file.length() - position;
    }

    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        FileChannel inputChannel = new FileInputStream(this.file).getChannel();
        final WritableByteChannel outputChannel = Channels
                .newChannel(outstream);
        try {

            // Seeking the channel skips the bytes before the offset, which keeps the body
            // consistent with getContentLength.
            inputChannel.position(position);
            // Copies through a 1024-byte buffer: flip exposes the bytes just read for writing, and
            // clear readies the buffer for the next read, until read returns -1 at end of file.
            final ByteBuffer bb = ByteBuffer.allocate(1024);
            while (inputChannel.read(bb) != -1) {
                ((Buffer) bb).flip();
                outputChannel.write(bb);
                ((Buffer) bb).clear();
            }
        } finally {
            inputChannel.close();
            // Closing the channel made by Channels.newChannel also closes the caller's output
            // stream.
            outputChannel.close();
        }
    }
}
