/*
 * Tests LogLoader's factories for Log4J and java.util.logging loggers that write to a file at a
 * numeric level, and Utils.changeLog. Each test uses its own logger name and a file in a temporary
 * folder. Appenders or handlers are removed or closed before the file is read, so that buffered
 * lines are written out.
 */
package com.pridaria.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Handler;

import org.apache.commons.logging.impl.Jdk14Logger;
import org.apache.commons.logging.impl.Log4JLogger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogLoaderTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void log4jLoggerWritesToItsFile() throws Exception {
        File file = new File(mFolder.getRoot(), "l4j.log");
        // Level 3 lets info through and holds back debug; the pattern "%p %m%n" turns the info
        // call into "INFO first line".
        Log4JLogger log = LogLoader.createLog4JLogger(file.getPath(), "test.l4j", "%p %m%n", 3);
        log.debug("hidden line");
        log.info("first line");
        org.apache.log4j.LogManager.getLogger("test.l4j").removeAllAppenders(); // flushes the async appender
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains("INFO first line"));
        assertFalse(text.contains("hidden line"));
    }

    @Test
    public void secondCallReusesTheLoggerWithItsLevel() throws Exception {
        File file = new File(mFolder.getRoot(), "again.log");
        LogLoader.createLog4JLogger(file.getPath(), "test.again", "%p %m%n", 3).info("first");
        // A second call with the same name keeps the first logger, with its file and its level 3,
        // so "second" goes to again.log and the debug line stays out.
        Log4JLogger log = LogLoader.createLog4JLogger(new File(mFolder.getRoot(), "other.log").getPath(),
                "test.again", "%p %m%n", 4);
        log.debug("hidden");
        log.info("second");
        org.apache.log4j.LogManager.getLogger("test.again").removeAllAppenders(); // flushes the async appender
        assertEquals("INFO first\nINFO second\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void jdkLoggerAtLevelFourWritesDebugLines() throws Exception {
        File file = new File(mFolder.getRoot(), "jdk.log");
        // Level 4 on the JDK logger lets debug through but not trace.
        Jdk14Logger log = LogLoader.createJdk14Logger(file.getPath(), "test.jdk", 4);
        log.debug("a debug line");
        log.trace("a trace line");
        // Closing the handlers flushes the file before it is read.
        for (Handler h : log.getLogger().getHandlers())
            h.close();
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains("a debug line"));
        assertFalse(text.contains("a trace line"));
    }

    @Test
    public void changeLogReachesTheLoggerThatGetLogGives() {
        // changeLog gives back the level it set, and the logger that getLog returns for that name
        // then has debug enabled.
        assertEquals("DEBUG", Utils.changeLog("test.change", "DEBUG"));
        assertTrue(Utils.getLog("test.change").isDebugEnabled());
    }
}
