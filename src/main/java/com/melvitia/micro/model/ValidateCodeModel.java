/*
 * Adds no fields of its own; it is a RequestModel under its own type name.
 */
package com.melvitia.micro.model;

public class ValidateCodeModel extends RequestModel {
}
