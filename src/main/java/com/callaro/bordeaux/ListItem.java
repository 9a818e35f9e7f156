/*
 * Holds two integer fields and seven string fields as plain package-visible data, with no methods.
 */
package com.callaro.bordeaux;

class ListItem {
	int ImageLogoPrincipal_list;
	String text_titre_widget_list, text_heures_widget_list, text_date_widget_list, text_date_widget, text_heures_widget,text_titre_widget_aucun, text_titre_widget;
	int ImageLogoPrincipal;
}
