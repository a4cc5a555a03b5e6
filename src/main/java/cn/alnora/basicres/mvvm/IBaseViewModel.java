package cn.alnora.basicres.mvvm;

/**
 * Plain view model contract for screens that declare a view model type but create none.
 */
public interface IBaseViewModel extends ViewModelContract {
}
