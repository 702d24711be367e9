package com.dralelix.bayteklib;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records callbacks as "name arg ...", bytes unsigned and exceptions as "Class: message", and
 * waits for them with a bounded poll.
 */
class Calls {
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
	
	void add(String name, Object... args) {
		StringBuilder call = new StringBuilder(name);
		for (Object arg : args) {
			call.append(' ');
			if (arg instanceof Byte)
				call.append((Byte) arg & 0xFF);
			else if (arg instanceof Exception)
				call.append(arg.getClass().getSimpleName()).append(": ").append(((Exception) arg).getMessage());
			else
				call.append(arg);
		}
		calls.add(call.toString());
	}
	
	String next() throws InterruptedException {
		String call = calls.poll(3, TimeUnit.SECONDS);
		assertNotNull("no callback came", call);
		return call;
	}
	
	/**
	 * Bounded wait for a callback that should not come; null when none came.
	 */
	String none(long ms) throws InterruptedException {
		return calls.poll(ms, TimeUnit.MILLISECONDS);
	}
	
	BTRespListener resp() { return listener(BTRespListener.class); }
	
	BTReqListener req() { return listener(BTReqListener.class); }
	
	private <T> T listener(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			add(method.getName(), args == null ? new Object[0] : args);
			return null;
		}));
	}
}
