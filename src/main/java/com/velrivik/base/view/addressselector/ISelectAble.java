/*
 * One option in a cascading selection, with a display name, an id and an extra payload.
 */
package com.velrivik.base.view.addressselector;

/**
 * 可选项：名称、id和附带数据
 */
public interface ISelectAble {
    String getName();

    int getId();

    Object getArg();
}
