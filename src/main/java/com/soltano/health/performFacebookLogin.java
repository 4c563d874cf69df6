/*
 * Declares an empty public class with no fields or methods.
 */
package com.soltano.health;

public class performFacebookLogin 
{
}
