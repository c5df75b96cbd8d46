package com.zalretro.gaussprojector;

public class ProjectionTest {
}
