/*
 * Holds the game's user-facing text as static string arrays, one array per label or message, with
 * one entry per language. Each array lists translations in the same fixed order (English, Danish,
 * French, German, Spanish), so a single language index picks a consistent set of texts from every
 * array. The class has no methods or state beyond these constants.
 */
package blocks2;

/** List of localizable strings (similar to strings.xml in android apps)
  */
public class LocaleStrings {
	public static final String languageKey="Language"; 
	/**
	 * Six names where the label arrays below have five entries: position 0, "Automatic", has no
	 * column of its own. Each other name sits one place further along than its texts, e.g.
	 * "French" is at index 3 here while its text "Nouveau jeu" is at index 2 of newGameLabels.
	 */
	public static final String[] languageNames= {"Automatic","English","Danish","French","German","Spanish"};
	/**
	 * Every label array in this class has exactly five entries in the same language order. Adding
	 * a language means appending one entry to every array and one name to languageNames, or the
	 * indexes stop lining up.
	 */
	public static final String newGameLabels[]={			"New Game",						"Nyt spil",
							"Nouveau jeu","Neues Spiel","Nuevo juego"};
	public static final String continueLabels[]={			"Continue",						"Fortsæt",
							"Continuer","Fortsetzung","Continuar"};
	public static final String optionsLabels[]={			"Options",					"Indstillinger",
							"Options","Eintstellungen","Opciones"};
	public static final String highscoresLabels[]={			"Highscores",						"Highscores",
							"Meilleurs scores","Highscores","Puntajes más altos"};
	public static final String helpLabels[]={			"Help",						"Hjælp",
							"Aide","Hilfe","Ayuda"};
	public static final String aboutLabels[]={			"About",						"Om spillet",
							"À propos de","Vom Spiel","Créditos"};
	public static final String exitLabels[]={			"Exit",						"Afslut",
							"Sortie","Exit","Salir"};
	public static final String clearLabels[]={			"Clear",						"Ryd",
							"Effacer","Clear","Limpiar"};
	
	/**
	 * Some entries repeat across languages, such as "OK" in four of five, but each language still
	 * needs its own slot so the index stays the same for every array.
	 */
	public static final String okLabels[]={			"OK",						"OK",
							"OK","OK","Aceptar"};
	public static final String menuLabels[]={			"Menu",						 "Menu",
							"Menu","Menü","Menú"};
	public static final String selectLabels[]={			"Select",						"Vælg",
							"Choisir","wählen","Eligir"};
	public static final String changeLabels[]={			"Change",						"Skift",
							"Changer","wechseln","Cambiar"};
	public static final String backLabels[]={			"Back",						"Tilbage",
							"Retour","Zurück","Regresar"};
	public static final String soundLabels[]={			"Sound",						"Lyd",
							"Son","Laut","Sonido"};
	public static final String difficultyLabels[]={			"Difficulty",						"Sværhedsgrad",
							"Difficulté","Schwierigkeitsgrad","Grado de dificultad"};
	public static final String showNextLabels[]={			"Show Next",						"Vis næste",
							"Montrer la prochaine","Nächste zeigen","Ver el siguiente"};
	
	/**
	 * Entries at the same index in onLabels and offLabels give the two states of a setting in one
	 * language. The same holds for easyLabels and hardLabels below.
	 */
	public static final String onLabels[]={			"On",						"til",
							"On","ab","On"};
	public static final String offLabels[]={			"Off",						"fra",
							"Off","zu","Off"};
	public static final String easyLabels[]={			"Easy",						"let",
							"Facile","leicht","fácil"};
	public static final String hardLabels[]={			"Hard",						"svær",
							"Difficile","schwierig","difícil"};
	/**
	 * Each entry is a single string split into six lines by embedded "\n" characters, with the key
	 * names in brackets. The last line has no trailing newline. In this layout each action has one
	 * arrow key and one digit key, for example rotate right is [Up] or [2].
	 */
	public static final String controlsHelpDefault[]={			"[Up] or [2] - rotate right,\n"
								+"[Down] or [8] - rotate left,\n"
								+"[Left] or [4] - move left,\n"
								+"[Right] or [6] - move right,\n"
								+"[OK] or [5] - drop,\n"
								+"[Right Soft Key] - save game and exit to main menu",
								
								"[Up] el. [2] - roter til højre,\n"
								+"[Down] el. [8] - roter til venstre,\n"
								+"[Left] el. [4] - venstre,\n"
								+"[Right] el. [6] - højre,\n"
								+"[OK] el. [5] - ned,\n"
								+"[Right Soft Key] - Gem spil tilbage til hovedmenu",

						     "[Up] ou [2] - rotation à droite,\n"
								+"[Down] ou [8] - rotation à gauche,\n"
								+"[Left] ou [4] - mouvement à gauche,\n"
								+"[Right] ou [6] - mouvement à droite,\n"
								+"[OK] ou [5] - en bas,\n"
								+"[Right Soft Key] - enregistrer la partie et sortie vers le menu principal",

								 "[Up] oder [2] - nach rechts rotieren\n"
										+"[Down] oder [8] - nach links rotieren\n"
										+"[Left] oder [4] links\n"
										+"[Right] oder [6] -rechts\n"
										+"[OK] oder [5] - nach  unten\n"
										+"[Right Soft Key] Spiel aufsparen und exit zum Hauptmenü",
								 
							    "[Up] o [2] rotar a la derecha\n"
										+"[Down] o [8] rotar a la izquierda\n"
										+"[izquierda] o [4] izquierda\n"
										+"[Derecha] o [6] Derecha\n"
										+"[OK] o [5] - bajar\n"
										+"[boton de la derecha] guardar el juego y salir al menú principal"
								
	};
	

	/**
	 * Lists the same six actions, in the same order and with the same line count, as
	 * controlsHelpDefault, so either array can be shown at the same language index. Only the key
	 * lists differ: each action gets two keys, for example [Left], [2] or [3] to move left.
	 */
	public static final String controlsHelpAlternate[]={			"[Up] or [0] or [1] - rotate right,\n"
								+"[Down] or [5] or [6] - rotate left,\n"
								+"[Left] or [2] or [3] - move left,\n"
								+"[Right] or [8] or [9] - move right,\n"
								+"[OK] or [*] or [#] - drop,\n"
								+"[Right Soft Key] - save game and exit to main menu",
								
								"[Up] el. [0] el. [1] - roter til højre,\n"
								+"[Down] el. [5] el. [6] - roter til venstre,\n"
								+"[Left] el. [2] el. [3] - venstre,\n"
								+"[Right] el. [8] el. [9] - højre,\n"
								+"[OK] el. [*] el. [#] - ned,\n"
								+"[Right Soft Key] - Gem spil tilbage til hovedmenu",

						     "[Up] ou [0] ou [1] - rotation à droite,\n"
								+"[Down] ou [5] ou [6] - rotation à gauche,\n"
								+"[Left] ou [2] ou [3] - mouvement à gauche,\n"
								+"[Right] ou [8] ou [9] - mouvement à droite,\n"
								+"[OK] ou [*] ou [#] - en bas,\n"
								+"[Right Soft Key] - enregistrer la partie et sortie vers le menu principal",

								 "[Up] oder [0] oder [1] - nach rechts rotieren\n"
										+"[Down] oder [5] oder [6] - nach links rotieren\n"
										+"[Left] oder [2] oder [3] links\n"
										+"[Right] oder [8] oder [9] -rechts\n"
										+"[OK] oder [*] oder [#] - nach  unten\n"
										+"[Right Soft Key] Spiel aufsparen und exit zum Hauptmenü",
								 
							    "[Up] o [0] o [1] rotar a la derecha\n"
										+"[Down] o [5] o [6] rotar a la izquierda\n"
										+"[izquierda] o [2] o [3] izquierda\n"
										+"[Derecha] o [8] o [9] Derecha\n"
										+"[OK] o [*] o [#] - bajar\n"
										+"[boton de la derecha] guardar el juego y salir al menú principal"
								
	};
	
	/**
	 * Each entry uses "\n\n" to leave a blank line between paragraphs, and a single "\n" inside
	 * the final paragraph to split it over two lines.
	 */
	public static final String creditsLabels[]={			"Published by Acme Publisher 2004\n\n"
								+"Developed by www.developer.example for ACME\n\n"
								+"Graphics by Alex Artist\n\n"
								+"Copyright 2004 ACME\nwww.publisher.example",
								
								"Udgivet af Acme Publisher 2004\n\n"
								+"Udviklet af www.developer.example for ACME\n\n"
								+"Grafik af Alex Artist\n\n"
								+"Copyright 2004 ACME\nwww.publisher.example",

						     "Publié par Acme Publisher 2004\n\n"
								+"Développé par www.developer.example pour ACME\n\n"
								+"Graphiques de Alex Artist\n\n"
								+"Copyright 2004 ACME\nwww.publisher.example",

								 "Von Acme Publisher herausgegeben\n\n"
										+"Von www.developer.example für ACME entwicklet\n\n"
										+"Graphik von Alex Artist\n\n"
										+"Copyright 2004 ACME\nwww.publisher.example",
								 
							    "Publicado por Acme Publisher\n\n"
										+"Desarrollado por www.developer.example for ACME\n\n"
										+"Graficas Alex Artist\n\n"
										+"Copyright 2004 ACME\nwww.publisher.example"
								
	};
	
	/**
	 * Short word or phrase per language, kept the same length as the other arrays so the shared
	 * index works here too.
	 */
	public static final String goLabels[]={			"GO!",						"Spil!",
							"Départ","Spiel!","Ir"};
	public static final String gameNameLabels[]={			"",						"",
							"","Das Spiel","El juego"};
	public static final String gameOverLabels[]={			"Game Over",						"Spillet er slut",
							"Fin du jeu","ist aus","ha terminado"};
	/**
	 * Prompt text only, with no placeholder for the number, so any score value has to be joined to
	 * this text or drawn next to it.
	 */
	public static final String scoreLabels[]={			"Your Score is",						"Din score er",
							"Votre score est","Deine Punkte:","Tu puntaje es"};
	/**
	 * Prompt shown with the player's name entry, indexed by language like the arrays above.
	 */
	public static final String nameLabels[]={			"Your Name:",						"Dit navn:",
							"Votre nom:","Dein Name","Tu nombre:"};
	
}
