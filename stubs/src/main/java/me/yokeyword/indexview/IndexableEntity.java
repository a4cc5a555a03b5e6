/* Stand-in for IndexableRecyclerView (served by no registry here): only what the app calls, written from its calls. */
package me.yokeyword.indexview;

/** An item of an indexed list: grouped by the first letter of its index field. */
public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /** Gets the pinyin initials of the index field, once the list is indexed. */
    void setFieldPinyinIndexBy(String pinyin);
}
