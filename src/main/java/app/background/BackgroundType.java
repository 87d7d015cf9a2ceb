/*
 * Lists every kind of background; BaseBackground starts each instance at IMAGE.
 */
package app.background;

public enum BackgroundType {
	COLOR,
	IMAGE,
	TILE,
	MAGBG,
	TEXTURE,
	WATERCOLOR,
	HALLOWEEN,
	LOVE,
	KIMO,
	RUSH,
	TRIANGLE,
	MOUTH,
	COTTONY,
	EAT,
	FLOWER,
	FLUFFY,
	HEART,
	LEAVE,
	NATURE,
	SHINY,
	SLIPPERY,
	SMOOTH,
	STONE,
	WALL
}
