package com.zalretro.gaussprojector;

public class RecordingTest {
}
