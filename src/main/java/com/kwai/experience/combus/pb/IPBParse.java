/*
 * Contract for turning a decoded protobuf object into one item or a list of items.
 */
package com.kwai.experience.combus.pb;

import java.util.ArrayList;

/**
 * @Description: PB解析接口
 */
public interface IPBParse<T> {
    T parsePb(Object... params);

    ArrayList<T> parsePbArray(Object... params);
}
