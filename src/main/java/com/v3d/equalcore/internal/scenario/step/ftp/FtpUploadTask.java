/*
 * Upload variant of the FTP transfer. It sets fileSize from the step's size, switches to binary
 * and passive mode, and opens a STOR data connection. It then writes random-filled chunks until
 * fileSize bytes are sent, and reads the server's end reply. The data socket and its stream live
 * in fields, because performFrontTransfert opens them and performTransfert and closeTransfer use
 * them later.
 */
package com.v3d.equalcore.internal.scenario.step.ftp;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ftp.FtpStepDetailConfig;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.base.EQFtpKpi;
import com.v3d.equalcore.internal.scenario.step.ftp.utils.FtpClient;
import com.v3d.equalcore.internal.scenario.step.ftp.utils.FtpCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Random;

/**
 * Uploads the step's size (kilobytes of random bytes) to the FTP server, under the url's file
 * name.
 */
public class FtpUploadTask extends FtpTransferTask {

    private Socket socket = null;
    private OutputStream dataStream = null;

    public FtpUploadTask(FtpStepExecutor.FtpTaskHandler handler, EQFtpKpi stepResult,
                         FtpStepDetailConfig stepConfig) throws EQFunctionalException {
        super(handler, stepResult, stepConfig);
        EQLog.d("V3D-EQ-FTP-SSM", "Will start a FTP Upload Task");
    }

    @Override
    public String performCwd(FtpClient ftpClient, String filepath) throws EQFtpException {
        // "/dir/sub/file.bin" becomes "dir/sub/file.bin", whose last slash is at index 7, so CWD
        // goes to "dir/sub" and "file.bin" is returned. A path with no slash skips CWD and is
        // returned whole. Because the leading slash is stripped, the directory is taken relative
        // to the login directory.
        String file = filepath.startsWith("/") ? filepath.substring(1) : filepath;
        int slash = file.lastIndexOf('/');
        try {
            if (slash > 0) {
                ftpClient.changeDirectory(file.substring(0, slash));
            }
            // For the default path "/" the returned name is the empty string.
            return file.substring(slash + 1);
        } catch (IOException e) {
            throw new EQFtpException(EQFtpException.EQExtendedCode.HTTP_FAILED, e);
        }
    }

    @Override
    public void performFrontTransfert(FtpClient ftpClient, String filePath) throws EQFtpException {
        // The size is in kilobytes of 1000 bytes: 500 gives 500000.
        fileSize = stepConfig.getSize() * 1000L;
        try {
            // 2 selects binary (TYPE I), so the bytes reach the server unchanged.
            ftpClient.setTransferMode(2);
            ftpClient.enterPassiveMode();
            socket = ftpClient.openDataConnection(FtpCommand.STOR, filePath);
            // openDataConnection returns null when the server answers STOR with neither 150 nor
            // 125; this check turns that into an HTTP_FAILED failure.
            if (socket == null) {
                throw new IOException("Can't init socket");
            }
            dataStream = socket.getOutputStream();
        } catch (IOException e) {
            throw new EQFtpException(EQFtpException.EQExtendedCode.HTTP_FAILED, e);
        }
    }

    @Override
    public long performTransfert(FtpClient ftpClient) throws EQFtpException {
        Random random = new Random();
        // Reset so the count starts from zero; the progress task reads this field once a second.
        bytesTransferred = 0;
        try {
            while (bytesTransferred < fileSize) {
                random.nextBytes(buffer);
                // The last chunk is trimmed: 500000 bytes with an 8192-byte buffer means 61 full
                // chunks (499712 bytes), then 288.
                int count = (int) Math.min(buffer.length, fileSize - bytesTransferred);
                dataStream.write(buffer, 0, count);
                bytesTransferred += count;
            }
            dataStream.flush();
        } catch (IOException e) {
            throw new EQFtpException(EQFtpException.EQExtendedCode.TRANSFER_FAILED, e);
        } finally {
            // Closing the data connection tells the server that the file is complete.
            ftpClient.closeDataSocket(socket);
        }
        return bytesTransferred;
    }

    @Override
    public void performPostTransfer(FtpClient ftpClient, String path) {
        EQLog.v("V3D-EQ-FTP-SSM", "performPostTransfer()");
    }

    @Override
    public void checkResult(FtpClient ftpClient) throws EQFtpException {
        try {
            // Reads the reply that follows the data socket close done in performTransfert;
            // anything but 226 or 250 becomes a RELEASE_FAILED failure.
            if (!ftpClient.isTransferComplete()) {
                throw new IOException("File can't be uploaded completely");
            }
        } catch (IOException e) {
            throw new EQFtpException(EQFtpException.EQExtendedCode.RELEASE_FAILED, e);
        }
    }

    @Override
    protected void closeTransfer(FtpClient ftpClient) {
        // closeDataSocket ignores a null socket, so this also works when no data connection was
        // opened.
        ftpClient.closeDataSocket(socket);
    }

    @Override
    public void onGenerationChanged(EQNetworkDetailedGeneration generation) {
        // Replaces the buffer whatever the generation; the write loop reads the buffer field on
        // each pass, so the following chunks use up to 262144 bytes.
        buffer = new byte[262144];
    }
}
