package com.mivorio.dev315366.app339320;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import station.StationServer;

/**
 * The start: serves the stations on this machine and opens a section as its host would.
 * Arguments: the section's activity name (Radio56873 by default), then "play" to press its play button.
 */
public final class Start {
  public static void main(String[] args) throws Exception {
    // Passed as system properties because StartHost reads them from the same JVM under JUnit.
    System.setProperty("start.section", args.length > 0 ? args[0] : "Radio56873");
    System.setProperty("start.play", Boolean.toString(args.length > 1 && "play".equals(args[1])));
    // The port comes from station.port and defaults to 8931.
    StationServer server = StationServer.start(Integer.getInteger("station.port", 8931));
    Result result;
    try {
      result = new JUnitCore().run(Request.method(StartHost.class, "start"));
    } finally {
      // The server stops even when JUnit throws.
      server.stop();
    }
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    // The exit code is 0 only when the start test passed.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
