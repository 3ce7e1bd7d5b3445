package com.lanbelor.stopwatch;

import java.util.HashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A small stopwatch to log execution time
 * of some block start() ... stop()
 * 
 * With:
 * <ul>
 * <li>start(key) start the stopwatch with key as key</li>
 * <li>stop(key) stop the stopwatch with key as key and log the time elapsed</li>
 * </ul>
 * 
 */
public class Stopwatch {
  
  /**Logger */
  protected static final Logger LOGGER = LogManager.getLogger(Stopwatch.class);
  
  /**Map containing stopwatch entries*/
  protected static HashMap<String, StopwatchEntry> map = new HashMap<>(0);
  
  /**Constant for default log level*/
  protected static final Level DEFAULT_LOG_LEVEL = Level.DEBUG;
  
  /**
   * Starts the stopwatch with the key as key
   * (using DEFAULT_LOG_LEVEL as loglevel)
   * 
   * @param key the key to start the stopwatch for
   */
  public static void start(String key) {
    // A null level keeps the entry's current level: DEBUG for a new key, the earlier level for a
    // reused one.
    start(key, null);
  }
  
  /**
   * Starts the stopwatch with given key and sets the logLevel
   * 
   * @param key the key to start the stopwatch for
   * @param logLevel the log level to set for this stopwatch
   */
  public static void start(String key, Level logLevel) {
    // Starting a key that is already running discards its earlier start time.
    StopwatchEntry entry = map.get(key);
    if (entry == null) {
      entry = new StopwatchEntry();
    }
    entry.setLogLevel(logLevel);
    entry.setStartTimeMillis(System.currentTimeMillis());
    map.put(key, entry);
    // The start time is taken before this log call, so the call's own cost is counted in the
    // elapsed time.
    log(entry.getLogLevel(), key + " start");
  }
  
  /**
   * Stops the stopwatch with the key as key
   * 
   * @param key the key to stop the stopwatch for
   */
  public static void stop(String key) {
    StopwatchEntry foundEntry = map.get(key);
    // A start time of 0 marks a stopped entry and -1 one never started, so an unknown key or a
    // second stop throws.
    if (foundEntry == null || foundEntry.getStartTimeMillis() == null || foundEntry.getStartTimeMillis() <= 0) {
      throw new IllegalStateException("Stopwatch has not been found or started for '"+key+"' !");
    }
    // Wall-clock elapsed time, e.g. start at 1000 and stop at 1250 logs "key 250ms".
    log(foundEntry.getLogLevel(), key + " " + (System.currentTimeMillis()-foundEntry.getStartTimeMillis())+"ms");
    // The entry stays in the map and keeps its level for the next start.
    foundEntry.setStartTimeMillis(0L);
  }
  
  /**
   * Logs the object with the given log level, falling back to DEFAULT_LOG_LEVEL
   * if none is given.
   * 
   * @param logLevel the log level to log object as
   * @param object the object to print
   */
  protected static void log(Level logLevel, Object object) {
    
    // A null level logs at DEBUG.
    Level logLevelToUse = DEFAULT_LOG_LEVEL;
    if (logLevel != null) {
      logLevelToUse = logLevel;
    }
    
    LOGGER.log(logLevelToUse, object);
  }

}
