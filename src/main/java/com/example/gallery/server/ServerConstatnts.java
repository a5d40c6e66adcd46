/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.gallery.server;

public class ServerConstatnts {

}
