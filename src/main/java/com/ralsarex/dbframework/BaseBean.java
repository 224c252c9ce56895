package com.ralsarex.dbframework;

/**
 * Base class of the business beans.
 */
public class BaseBean
{
}
