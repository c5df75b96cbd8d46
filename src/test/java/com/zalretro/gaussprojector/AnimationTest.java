package com.zalretro.gaussprojector;

public class AnimationTest {
}
