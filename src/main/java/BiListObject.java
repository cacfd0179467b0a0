/**
 * Node of a doubly linked list with an untyped payload: insertPrev and insertNext splice a given
 * node beside this one, remove unlinks this node and joins its neighbours, and the copy
 * constructor builds a separate chain holding the same payload references.
 */
class BiListObject {
    
    public BiListObject prev;
    public BiListObject next;
    public Object obj;
    public String comment = null;
    
    public BiListObject() {
        this((Object) null);
    }
    public BiListObject(Object obj) {
        this.obj = obj;
        prev = next = null;
    }
    //コピーコンストラクタ
    public BiListObject(BiListObject orig) {
        // Walks forward to the tail, then backwards, inserting each copy directly after this, so
        // order is preserved: A-B-C yields this holding A followed by B and C, even when orig was
        // B.
        if (orig == null) {
            return;
        }
        //一番後ろまで行く
        while (orig.next != null) {
            orig = orig.next;
        }
        //魚の骨状に挿入
        while(orig.prev != null) {
            BiListObject current = new BiListObject(orig.obj);
            insertNext(current);
            orig = orig.prev;
        }
        obj = orig.obj;
    }
    
    public void remove() {
        if (prev != null) {
            prev.next = next;
        }
        if (next != null) {
            next.prev = prev;
        }
        // Clearing both links leaves the node detached and ready to be inserted elsewhere.
        next = null;
        prev = null;
    }
    
    //自分とそのprevの間に挿入
    public void insertPrev(BiListObject elem) {
        elem.prev = prev;
        elem.next = this;
        if (prev != null) {
            prev.next = elem;
        }
        prev = elem;
    }
    
    //自分とそのnextの間に挿入
    public void insertNext(BiListObject elem) {
        elem.prev = this;
        elem.next = next;
        if (next != null) {
            next.prev = elem;
        }
        next = elem;
    }
    
    public String toString() {
        return (comment == null) ? super.toString() : comment;
    }
}
