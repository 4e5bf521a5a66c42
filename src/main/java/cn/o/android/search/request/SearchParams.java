package cn.o.android.search.request;

import java.io.Serializable;

/**
 * 查询参数类，所有查询类的基类
 * 
 * @see MapSearchRequest
 */
public interface SearchParams extends Serializable {

}
