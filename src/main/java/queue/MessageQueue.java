/*
 * Generic queue contract; offer returns whether the element was accepted.
 */
package queue;

public interface MessageQueue<E> {
  boolean offer(E e);

  E poll();

  boolean isEmpty();

  void clear();
}
