// Stand-in for Brigadier's CommandExceptionType (com.mojang:brigadier): marker for kinds of syntax errors.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
