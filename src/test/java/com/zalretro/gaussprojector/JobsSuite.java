package com.zalretro.gaussprojector;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Every job's tests in the order a user meets them: one LWJGL application serves the JVM, and the
 * start screen is only there before the first Choose.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({StartScreenTest.class, MainScreenTest.class, ScenesTest.class, ProjectionTest.class, RecordingTest.class,
	StreamTest.class, AnimationTest.class})
public class JobsSuite {
}
