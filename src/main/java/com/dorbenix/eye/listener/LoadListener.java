package com.dorbenix.eye.listener;

/**
 * 加载监听接口
 */
public interface LoadListener {

	/**
	 * 开始
	 */
	public void onStart();
	

	/**
	 * 成功
	 * 
	 * @param obj
	 */
	public void onSuccess(Object obj);

	/**
	 * 失败
	 */
	public void onFail();

	/**
	 * Overload of onFail that carries a failure payload; implementers must handle both variants.
	 */
	void onFail(Object obj);
	
	/**
	 * 返回多少条数据
	 * 
	 */
	public void onHalfLoad(Object list);

	void onLoading();

	/**
	 * 正常加载请求只有一两条数据，则调用此方法，重新加载
	 */
    void onLittleData(Object list);
}
