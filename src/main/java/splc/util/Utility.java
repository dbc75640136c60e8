/*
 * Static helpers for reporting errors, producing typed nulls and building class-check lambdas.
 */
package splc.util;

import java.util.function.Function;
import java.util.function.Predicate;

import splc.syntax.SyntaxTree;

public final class Utility {
  private Utility() {}

  /** Global Debug Switch **/
  public static final boolean debug = true;
  
  /**
   * Prints the node's line and column to standard error, then ends the process with status 1. The
   * return only satisfies the generic type, so calls can stand in expression position.
   */
  public static final <T> T error(SyntaxTree position, String message, Object... data) {
    System.err.printf("[error] In line %d at character %d: %s\n",
    position.line, position.column,
    String.format(message, data));
    System.exit(1);
    return nothing();
  }

  /**
   * Throws instead of exiting, so callers can catch the failure.
   */
  public static final <T> T error(String message, Object... data) {
    throw new RuntimeException(String.format("[error] %s\n", String.format(message, data)));
  }

  public static final <T> T error(int line, int column, String message, Object... data) {
    System.err.printf("[error] In line %d at character %d: %s\n", line, column, String.format(message, data));
    System.exit(1);
    return nothing();
  }
  
  public static final Void unit() {
    return nothing();
  }

 
  public static final <T> T nothing() {
    return null;
  }

  /**
   * Compares exact runtime classes, so instances of subclasses of clazz yield false.
   */
  public static <S, T extends S> Predicate<S> isInstanceOf(Class<T> clazz) {
    return object -> object.getClass() == clazz;
  }

  public static <S, T extends S> Function<S, T> asInstanceOf(Class<T> clazz) {
    return object -> clazz.cast(object);
  }
}
