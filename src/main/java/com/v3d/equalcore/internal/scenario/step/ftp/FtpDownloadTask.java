package com.v3d.equalcore.internal.scenario.step.ftp;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ftp.FtpStepDetailConfig;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.base.EQFtpKpi;
import com.v3d.equalcore.internal.scenario.step.ftp.utils.FtpClient;
import com.v3d.equalcore.internal.scenario.step.ftp.utils.FtpCommand;
import com.v3d.equalcore.internal.scenario.step.ftp.utils.compression.CompressedInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Task qui permet de télécharger un fichier depuis un serveur FTP.
 */
public class FtpDownloadTask extends FtpTransferTask {


    /** Flux de réception des données */
    private InputStream dataStream = null;

    /** Socket en où sont échangées les données. */
    private Socket socket = null;

    /**
     * Constructor of the task to download a file from a FTP
     * 
     * @param handler
     *            command handler
     * @param stepResult
     *            persistent part related to the step that composes this
     *            StepData
     * @param stepConfig
     *            FtpStep configuration. file to transfer, direction, technology
     */
    public FtpDownloadTask(FtpStepExecutor.FtpTaskHandler handler, EQFtpKpi stepResult,
                           FtpStepDetailConfig stepConfig) throws EQFunctionalException {

        super(handler, stepResult, stepConfig);
        EQLog.d("V3D-EQ-FTP-SSM", "Will start a FTP Upload Task");
    }

    
    
    @Override
    public String performCwd(FtpClient ftpClient, String filepath) throws EQFtpException {
        EQLog.i("V3D-EQ-FTP-SSM", "performCwd(" + filepath + ")");
        // Split file path into directory and file name
        String removePath = filepath;

        // Read filepath and take fileName and path
        String path;
        // A leading slash is dropped. An empty filepath makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        if (String.valueOf(removePath.charAt(0)).equals("/")) {
            removePath = removePath.substring(1);
        }

        // Everything after the first slash is the file name. For "/dir/file.bin": fileName
        // "file.bin", path "dir/". With no slash, fileName is the whole string and path is "".
        String fileName = removePath.substring(removePath.indexOf("/") + 1);
        EQLog.i("V3D-EQ-FTP-SSM", "file name" + fileName);
        path = removePath.substring(0, removePath.length() - fileName.length());
        EQLog.i("V3D-EQ-FTP-SSM", "path:" + path);
        // Change directory
        try {
            // The returned name is relative to the directory just entered.
            ftpClient.changeDirectory(path);
            return fileName;
        } catch (IOException e1) {
            throw new EQFtpException(EQFtpException.EQExtendedCode.HTTP_FAILED, e1);
        }
    }
    
    @Override
    public void performFrontTransfert(FtpClient ftpClient, String filePath) throws EQFtpException {
        EQLog.i("V3D-EQ-FTP-SSM", "performFrontTransfert(" + filePath + ")");
        // Get the file size
        fileSize = -1;
        try {
            // Parsing skips the 3-digit code and its space and drops the last two characters. For
            // example, "213 1048576" followed by two trailing characters gives 1048576.
            ftpClient.requestSize(filePath);
            EQLog.d("V3D-EQ-FTP-SSM", ftpClient.getLastReply());
            // Retrieve correct file size
            fileSize = Long.parseLong(
                    ftpClient.getLastReply().substring(4, ftpClient.getLastReply().length() - 2));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            EQLog.w("V3D-EQ-FTP-SSM", "Could not read file file size. (" + e + ")");
        }
        EQLog.d("V3D-EQ-FTP-SSM", "size:" + fileSize);
        // Établit la connexion et ouvre le flux de données
        try {
            EQLog.i("V3D-EQ-FTP-SSM", "Remote system is " + ftpClient.getSystemType());
            ftpClient.setTransferMode(2);
            ftpClient.enterPassiveMode();
            
            // Open Data connection
            socket = ftpClient.openDataConnection(FtpCommand.byCode(13), filePath);

            // A null socket is turned into an IOException so it reports HTTP_FAILED like other
            // connection errors.
            if (socket == null) {
                throw new IOException("Can't init socket");
            }
            
            // Open stream
            if (ftpClient.isCompressedMode()) {
                dataStream = new CompressedInputStream(socket.getInputStream());
            } else {
                // The stream buffer is sized like the read buffer.
                dataStream = new BufferedInputStream(socket.getInputStream(), buffer.length);
            }

        } catch (IOException e) {
            throw new EQFtpException(EQFtpException.EQExtendedCode.HTTP_FAILED, e);
        }
 
    }
    
    
    @Override
    public void performPostTransfer(FtpClient ftpClient, String path) throws EQFtpException {
        // Nothing to do here, the transfer result is checked in checkResult
        EQLog.v("V3D-EQ-FTP-SSM", "performPostTransfer()");
    }

    @Override
    public long performTransfert(FtpClient ftpClient) throws EQFtpException {
        EQLog.v("V3D-EQ-FTP-SSM", "performTransfert");
        int bytesRead;
        // Réception des données
        try {
            bytesTransferred = 0;

            // Reads until end of stream. A zero-length read is checked with a blocking single-byte
            // read: -1 ends the loop, otherwise that byte is counted.
            while ((bytesRead = dataStream.read(buffer)) != -1) {
                if (bytesRead == 0) {
                    if (dataStream.read() < 0) {
                        break;
                    } else {
                        bytesTransferred += 1;
                        continue;
                    }
                }
                bytesTransferred += bytesRead;
            }
        } catch (IOException e) {
            throw new EQFtpException(EQFtpException.EQExtendedCode.TRANSFER_FAILED, e);
        } finally {
            // The data socket is closed on every path, so checkResult must not close it again.
            ftpClient.closeDataSocket(socket);
        }
        return bytesTransferred;
    }

    @Override
    public void checkResult(FtpClient ftpClient) throws EQFtpException {
        // Check that the transfer completed
        // the socket has already been closed by the performTransfert method
        try {
            // A false result becomes RELEASE_FAILED even though every byte may have been read.
            boolean res = ftpClient.isTransferComplete();
            EQLog.i("V3D-EQ-FTP-SSM", "FTP result : " + res);
            if(!res) {
                throw new IOException("File can't be downloaded completely");
            }
        } catch (IOException e) {
            throw new EQFtpException(EQFtpException.EQExtendedCode.RELEASE_FAILED, e);
        }
    }
    
    @Override
    protected void closeTransfer(FtpClient ftpClient) {

        // Closing the stream also closes the socket it reads from. Without a stream, the socket is
        // closed directly.
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (IOException e) {
                EQLog.w("V3D-EQ-FTP-SSM", "Can't close input stream (" + e + ")");
            }
        } else {
            ftpClient.closeDataSocket(socket);
        }
    }

    @Override
    public void onGenerationChanged(EQNetworkDetailedGeneration generation) {
        // Any generation change sets a 256 KiB (262144 bytes) buffer. The read loop picks it up on
        // its next read, but the BufferedInputStream keeps its original size.
        buffer = new byte[262144];
    }
}
