/*
 * An Observable that allows at most one observer per concrete class, keeping the observer
 * instances and their class names in two parallel lists whose indices always match. Adding an
 * instance of a class that is already present replaces the older instance. notifyObservers copies
 * the list under the lock and calls update outside it, and only after setChanged, which uses this
 * class's own changed flag.
 */
package com.pb.camera.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MyObservable extends Observable{
	List<Observer> observerSet = new ArrayList<Observer>(); //观察者集合
	List<String> mClassNames = new ArrayList<String>(); //观察者类名
	boolean changed = false; //状态是否改变标识
	
	/**
	 * 向观察者集合中添加观察者实例
	 */
	@Override
	public void addObserver(Observer observer) {
		if(observer == null){
			throw new NullPointerException("observer == null");
		}
		synchronized (this) {
			String cls = observer.getClass().getName();
			// Example: adding A1, then B1, then A2 leaves observerSet as [B1, A2], because A2
			// evicts A1 and is appended at the end. After this removal the class name is absent,
			// so the following check always adds it.
			if(mClassNames.contains(cls)){
				int idx = mClassNames.indexOf(cls);
				mClassNames.remove(idx);
				observerSet.remove(idx);
			}
			if(!mClassNames.contains(cls)){
				mClassNames.add(cls);
			}
			if(!observerSet.contains(observer)){
				observerSet.add(observer);
			}
		}
	}

	/**
	 * 设置状态为未改变
	 * {@link #changed}
	 */
	@Override
	protected void clearChanged() {
		changed = false;
	}

	@Override
	public int countObservers() {
		return observerSet.size();
	}

	/**
	 * 从观察者集合删除一个观察者实例
	 */
	@Override
	public synchronized void deleteObserver(Observer observer){
		String cls = observer.getClass().getName();
		int idx = observerSet.indexOf(observer);
		// Removes the entry only when the instance is found and its stored class name matches;
		// otherwise this does nothing.
		if(idx >= 0 && cls.equals(mClassNames.get(idx))){
			mClassNames.remove(idx);
			observerSet.remove(idx);
		}
	}

	/**
	 * 清空整个观察者集合
	 */
	@Override
	public synchronized void deleteObservers() {
		observerSet.clear();
		mClassNames.clear();
	}

	/**
	 * 获取状态是否改变标识
	 * @return changed 是否已经改变状态
	 */
	@Override
	public boolean hasChanged() {
		return changed;
	}

	/**
	 * 通知所有观察者，但不传任何数据
	 */
	@Override
	public void notifyObservers() {
		notifyObservers(null);
	}

	/**
	 * 通知所有观察者，并传递一个数据
	 * @param data 即将传递的数据
	 */
	@Override
	public void notifyObservers(Object data) {
		Observer[] arrLocal = null;
		
		// The flag is cleared inside the lock, so two concurrent notifies after one setChanged
		// deliver only once. Calling update outside the lock lets observers add or remove
		// observers without deadlock.
		synchronized (this) {
			if(hasChanged()){ //如果有改变
				clearChanged(); //恢复非改变状态
				// 把观察者集合拷贝到临时数组中
				arrLocal = new Observer[observerSet.size()];
				observerSet.toArray(arrLocal);
			}
		}
		
		if(arrLocal != null){
			//遍历调用每个实例的update方法
			for(Observer observer : arrLocal){
				observer.update(this, data);
			}
		}
	}

	@Override
	protected void setChanged() {
		changed = true;
	}

}
