package fr.v3d.equallogger;

/**
 * Marks the classes of the EQual logger library (the logger facade and its loggers).
 */
public interface LoggerInfo {
}
