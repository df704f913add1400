/*
 * Functions are kept in a Hashtable under their name, upper-cased when the context is not
 * case-sensitive, so "sma" and "SMA" share one entry; adding a name again replaces the earlier
 * function.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Hashtable;

// The functions a formula may call, by name.
public class EvalContext
{
  private boolean caseSensitive;
  private Hashtable functions = new Hashtable();

  public EvalContext(boolean caseSensitive)
  {
    this.caseSensitive = caseSensitive;
  }

  private String key(String name)
  {
    return caseSensitive ? name : name.toUpperCase();
  }

  public void addFunction(String name, IndicatorFunction function)
  {
    if (name == null || function == null)
      throw new IllegalArgumentException("function name and function cannot be null");
    functions.put(key(name), function);
  }

  // the function of that name that takes nParams arguments
  public IndicatorFunction getFunction(String name, int nParams)
  {
    IndicatorFunction f = (IndicatorFunction) functions.get(key(name));
    if (f == null)
      throw new RuntimeException("function has not been set: " + name);
    // A lookup fails with a RuntimeException when the name is unknown or the function's accepts
    // rejects the argument count.
    if (!f.accepts(nParams))
      throw new RuntimeException("function " + name + " does not take " + nParams + " arguments");
    return f;
  }
}
