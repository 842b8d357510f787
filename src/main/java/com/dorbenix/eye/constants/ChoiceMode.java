/*
 * Names the three ways a list can handle selection: single, multiple, or other.
 */
package com.dorbenix.eye.constants;

/**
 * 使用自定义配置方式切换ListView 单选/多选模式
 */
public enum ChoiceMode {
	SINGLE, MULTIPLE, OTHER
}
