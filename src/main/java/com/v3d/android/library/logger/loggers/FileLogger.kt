/*
 * Appends each formatted message as one line to a current log file in the given folder. When the
 * next write would pass maximumFileSize, that file is moved into a rolled subfolder under a
 * timestamp-and-random name. The writer opens lazily in append mode, and both close and a roll
 * drop it so that the next write reopens the file.
 */
package com.v3d.android.library.logger.loggers

import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.abs

/**
 * Log to the provided file.
 *
 * @param logFolder The folder where log files will be written in.
 * @param maximumFileSize Rolls the current log file to `rolled` directory
 * when current written file size reaches this threshold.
 * @param prefix Prefix each log file with this string.
 */
class FileLogger(
    logLevel: LogLevel,
    logFolder: File,
    private val maximumFileSize: Long = 5000000,
    private val prefix: String = ""
) : Logger(logLevel) {
    internal val currentLogFileName: String = "${prefix}current_log.log"
    val rolledLogFolder = getRolledLogFolder(logFolder)
    private val currentLogFile = File(logFolder, currentLogFileName)

    private var _fileWriter: FileWriter? = null
    private val fileWriter: FileWriter
        get() {
            if (_fileWriter == null) _fileWriter = FileWriter(currentLogFile, true)

            return _fileWriter!!
        }

    override fun formatMessage(logFlag: LogFlag, tag: String?, message: String): String {
        val currentTime = System.currentTimeMillis()

        // The result reads [millis | date][code][tag] followed by the thread-prefixed message, and
        // the tag part is omitted when the tag is null.
        return "[$currentTime | ${LOG_SIMPLE_DATE_FORMAT.format(Date(currentTime))}][${logFlag.code}]${if (tag != null) "[$tag] " else ""}${super.formatMessage(logFlag, tag, message)}"
    }

    @Synchronized override fun logMessage(logFlag: LogFlag, tag: String?, message: String) {
        // File bytes plus message characters are compared with the limit: with the default,
        // 4999990 + 20 > 5000000 rolls the file before this write.
        if (currentLogFile.length() + message.length > maximumFileSize) rollCurrentLogFile()

        fileWriter.append(message).append(System.lineSeparator())
        fileWriter.flush()
    }

    override fun close() {
        super.close()
        fileWriter.close()
        _fileWriter = null
    }

    @Synchronized fun rollCurrentLogFile(): Boolean {
        // Closing first means the next append recreates the current file after the rename.
        close()

        val directoryCreated = if (!rolledLogFolder.exists()) rolledLogFolder.mkdirs() else true
        // Returns false and moves nothing when the file is empty or the folder is missing;
        // otherwise returns the result of renameTo, and the random suffix separates rolls made in
        // the same millisecond.
        return if (currentLogFile.length() > 0 && directoryCreated) {
            val rolledFile = File(rolledLogFolder, "$prefix${FILE_SIMPLE_DATE_FORMAT.format(Date())}_${abs(RANDOM.nextLong())}.log")
            currentLogFile.renameTo(rolledFile)
        }
        else false
    }

    companion object {
        const val ROLLED_FOLDER_NAME = "rolled"
        @JvmStatic fun getRolledLogFolder(logFolder: File) = File(logFolder, ROLLED_FOLDER_NAME)

        private val LOG_SIMPLE_DATE_FORMAT = SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.US)
        private val FILE_SIMPLE_DATE_FORMAT = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US)

        private val RANDOM = Random()
    }
}
