/*
 * Vaadin upload receiver that buffers an uploaded file entirely in memory so its bytes can be read
 * afterwards.
 */
package com.evvaza.utilitarios;

import com.vaadin.flow.component.upload.Receiver;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class FileReceiver implements Receiver {

    private ByteArrayOutputStream outputStream;

    @Override
    public OutputStream receiveUpload(String fileName, String mimeType) {
        // A fresh buffer per upload means only the most recent file is kept.
        outputStream = new ByteArrayOutputStream();
        return outputStream;
    }

    public byte[] getFileContent() {
        if (outputStream != null) {
            return outputStream.toByteArray();
        } else {
            return null;
        }
    }
}
