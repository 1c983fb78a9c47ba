package com.example.tjgym.widget;

// 注册对话框：RegisterActivity 只声明了这个类型的字段
public class RegistDialog {
}
