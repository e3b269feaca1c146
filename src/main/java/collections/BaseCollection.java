package collections;

import java.util.AbstractList;

/** A list whose text form names itself as "(this Collection)" where it contains itself. */
public abstract class BaseCollection<E> extends AbstractList<E> {
}
