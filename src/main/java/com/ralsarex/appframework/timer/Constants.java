package com.ralsarex.appframework.timer;

/**
 * Base class of the timer tasks.
 */
public class Constants
{
}
