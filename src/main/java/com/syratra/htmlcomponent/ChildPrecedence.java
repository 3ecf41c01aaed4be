package com.syratra.htmlcomponent;

/**
 * 标记接口。实现此接口的类在动态生成按钮组件时将优先生成其子组件，不生成组件本身，
 */
public interface ChildPrecedence {

}
