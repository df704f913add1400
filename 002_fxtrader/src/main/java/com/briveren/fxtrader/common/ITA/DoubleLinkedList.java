/*
 * Keeps a doubly linked list of Node objects. insertBefore, insertAfter and removeNode update
 * head, tail and size together; the public add and remove methods call them with the head or the
 * tail. Each Node records its owning list, which is set on creation and cleared on removal.
 * Subclasses can supply their own Node type by overriding createNode.
 */
package com.briveren.fxtrader.common.ITA;

public class DoubleLinkedList
{
    protected Node head;
    protected Node tail;
    protected int size;

    {
        head = null;
        tail = null;
        size = 0;
    }

    protected Node createNode(Object value)
    {
        return new Node(value);
    }

    protected void insertBefore(Node node, Object value)
    {
        Node n = createNode(value);

        // On an empty list the node argument is ignored. This is why addFirst and addLast work
        // while head and tail are still null.
        if(size == 0)
        {
            head = n;
            tail = n;
        }
        else if(node == head)
        {
            n.next = head;
            head.prev = n;
            head = n;
        }
        else
        {
            // Make the connections
            node.prev.next = n;
            // n.prev must copy node.prev before the next step points node.prev at n. Reversing the
            // two would make n its own predecessor.
            n.prev = node.prev;
            node.prev = n;
            n.next = node;
        }

        size++;
    }

    protected void insertAfter(Node node, Object value)
    {
        Node n = createNode(value);

        if(size == 0)
        {
            head = n;
            tail = n;
        }
        else if(node == tail)
        {
            n.prev = tail;
            tail.next = n;
            tail = n;
        }
        else
        {
            // Make the connections
            node.next.prev = n;
            // The same ordering applies here: n.next copies node.next before node.next is
            // repointed to n.
            n.next = node.next;
            node.next = n;
            n.prev = node;
        }

        size++;
    }

    protected Object removeNode(Node node)
    {
        // Removing from an empty list returns null, so removeFirst and removeLast never
        // dereference a null head or tail.
        if(size == 0)
            return null;

        Object o = node.value;

        if(node == head)
        {
            head = head.next;

            // If the removed head was the only node, tail is cleared too, so head and tail are
            // both null whenever size is 0.
            if(head == null)
                tail = null;
            else
                head.prev = null;
        }
        else if(node == tail)
        {
            tail = tail.prev;
            tail.next = null;
        }
        else
        {
            // Its a middle node
            // Take care of the surrounding nodes
            node.prev.next = node.next;
            node.next.prev = node.prev;
        }

        node.owner = null;
        size--;
        return o;
    }

    public void addFirst(Object value)
    { insertBefore(head, value); }

    public void addLast(Object value)
    { insertAfter(tail, value); }

    public Object removeFirst()
    { return removeNode(head); }

    public Object removeLast()
    { return removeNode(tail); }

    public int size()
    { return size; }

    public boolean isEmpty()
    {
        if(size == 0)
            return true;
        return false;
    }

    @Override
    public String toString()
    {
        // The buffer starts at six characters per element as an estimate and grows as needed. The
        // output looks like [a, b, c], or [] when the list is empty.
        StringBuffer buf = new StringBuffer(size * 6);
        Node node = head;
        buf.append("[");
        if(node != null)
        {
            buf.append(node.value);
            node = node.next;
        }
        for(; node != null; node = node.next)
            buf.append(", ").append(node.value);

        return buf.append("]").toString();
    }

    protected class Node
    {
        protected DoubleLinkedList owner;
        protected Node next;
        protected Node prev;
        protected Object value;

        {
            owner = DoubleLinkedList.this;
            next = null;
            prev = null;
            value = null;
        }

        Node(Object value)
        { this.value = value; }
    }
}
