package com.zalretro.gaussprojector;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * All test classes in the order a user meets their screens: one LWJGL application serves the
 * JVM, and the start screen is only there before the first Choose.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({StartScreenTest.class, MainScreenTest.class, ScenesTest.class, ProjectionTest.class, RecordingTest.class,
	StreamTest.class, AnimationTest.class})
public class ProgramSuite {
}
