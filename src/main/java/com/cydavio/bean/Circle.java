/*
 * Response type that adds no fields or methods of its own to what BaseInfo declares.
 */
package com.cydavio.bean;

public class Circle extends BaseInfo {
}
