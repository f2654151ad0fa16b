package misc.util;

/**
 * Container/pair object for arranging two generic variables into an object.
 */
public class Pair<T1,T2> implements Comparable{
    protected T1 o1;
    protected T2 o2;

    public Pair(T1 o1, T2 o2) {
        this.o1 = o1;
        this.o2 = o2;
    }
    public void setFirst(T1 o){
        this.o1 = o;
    }
    
    public void setSecond(T2 o){
        this.o2 = o;
    }
    
    public T1 getFirst(){
        return o1;
    }
    
    public T2 getSecond(){
        return o2;
    }
        
    @Override
    public int compareTo(Object o) {
        if (o instanceof Pair){
            Pair otherPair = (Pair)o;
            if (otherPair.getFirst().equals(o1) && otherPair.getSecond().equals(o2)){
                return 0;
            }
            // unequal pairs order by their first, then their second member
            int c = ((Comparable) o1).compareTo(otherPair.getFirst());
            return c != 0 ? c : ((Comparable) o2).compareTo(otherPair.getSecond());
        }
        return -1;
    }
}
