package com.briveren.fxtrader.common.ITA;

// Growable list of expressions (the arguments of a function call).
public class ItemList
{
  private Expression[] items;
  private int count = 0;

  public ItemList(int capacity)
  {
    items = new Expression[Math.max(capacity, 1)];
  }

  public int size()
  {
    return count;
  }

  public int capacity()
  {
    return items.length;
  }

  public Expression get(int index)
  {
    if (index < 0 || index >= count)
      throw new ArrayIndexOutOfBoundsException(index);
    return items[index];
  }

  // inserts the item before the one at index (index == size() appends)
  public void insert(Expression item, int index)
  {
    if (index < 0 || index > count)
      throw new ArrayIndexOutOfBoundsException(index);
    if (count == items.length) {
      Expression[] larger = new Expression[2 * items.length];
      System.arraycopy(items, 0, larger, 0, count);
      items = larger;
    }
    System.arraycopy(items, index, items, index + 1, count - index);
    items[index] = item;
    count++;
  }
}
