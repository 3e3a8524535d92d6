package com.mividor.paybox.widget;

/** 
 * 滚动选择器数据适配器
 */  
public interface WheelAdapter<T> {  
      
    /** 
     * 获取项目数目
     * 
     * @return 项目的数量
     **/  
    int getItemsCount();  

    /**
     * 根据索引获取item
     * 
     * @param index 索引
     * @return
     */
    T getItem(int index);
    
    /**
     * 根据item获取索引
     * 
     * @param o item
     */
    int indexOf(T o);
}
