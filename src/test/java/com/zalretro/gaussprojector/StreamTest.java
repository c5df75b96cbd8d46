package com.zalretro.gaussprojector;

public class StreamTest {
}
