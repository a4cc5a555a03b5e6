/*
 * Declares one onDestroy callback, which BaseModel implements to release its repository.
 */
package cn.alnora.basicres.mvvm;

public interface Destroyable {
    void onDestroy();
}
