package com.dorbenix.eye.entity;

/**
 * 自定义模式 {@link Edit 编辑模式} , {@link Normal 普通模式}
 */
public enum Mode {
	/* 编辑模式(多选) */
	Edit,
	/** 普通模式(可多删，其他功能不可操作) */
	Normal
}
