/*
 * Declares a public class ControllerUtils with no fields or methods.
 */
package com.cydavio.utils;

public class ControllerUtils {
}
