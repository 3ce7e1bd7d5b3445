package com.lanbelor.stopwatch;

import org.apache.logging.log4j.Level;

/**
 * A small helper class to store stopwatch
 * logging data
 * 
 * 
 *
 */
public class StopwatchEntry {
  
  /**The start time in millis*/
  protected Long startTimeMillis = -1L;
  
  /**The log level */
  protected Level logLevel = Level.DEBUG;
  
  /**
   * Creates a new instance. Uses default
   * log level and time
   */
  public StopwatchEntry() {
    super();
  }
  
  /**
   * startTimeMillis is stored as given, even null; a null logLevel keeps DEBUG.
   */
  public StopwatchEntry(Long startTimeMillis, Level logLevel) {
    super();
    this.startTimeMillis = startTimeMillis;
    if (logLevel != null) {
      this.logLevel = logLevel;
    }
  }
  
  public StopwatchEntry(Long startTimeMillis) {
    this(startTimeMillis, null);
  }

  public Long getStartTimeMillis() {
    return startTimeMillis;
  }

  public void setStartTimeMillis(Long startTimeMillis) {
    this.startTimeMillis = startTimeMillis;
  }

  public Level getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(Level logLevel) {
    // A null level is ignored, so logLevel is never null and only another non-null level replaces
    // it.
    if (logLevel != null){
      this.logLevel = logLevel;
    }
  }

}
