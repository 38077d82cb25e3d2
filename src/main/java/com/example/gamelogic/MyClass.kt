/*
 * Declares an empty class with no members or behavior.
 */
package com.example.gamelogic

class MyClass {
}
