package UK.calmebex.Profile;

/**
 * class for a listener triggered by the Diary when time to take a note 
 */
interface DiaryListener {

}
