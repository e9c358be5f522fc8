package com.torravio.common;

import java.io.Serializable;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Acceso a los datos persistidos con Hibernate (hibernate.cfg.xml del classpath).
 */
public class Helper {

	private static SessionFactory factory = null;

	/**
	 * Built once on first use and then shared; synchronized so two threads never build two
	 * factories.
	 */
	private static synchronized SessionFactory getFactory() {
		if (factory == null) {
			factory = new Configuration().configure().buildSessionFactory();
		}
		return factory;
	}

	/**
	 * @param pClass Clase persistida.
	 * @param pKey Llave primaria.
	 * @return El registro de esa clase con esa llave, o null.
	 */
	public static Object getBean(Class<?> pClass, Object pKey) {
		// One session per call, closed in finally. pKey must be Serializable or the cast throws
		// ClassCastException.
		Session session = getFactory().openSession();
		try {
			return session.get(pClass, (Serializable) pKey);
		} finally {
			session.close();
		}
	}
}
