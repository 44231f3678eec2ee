package rssReader;

/** One feed item; MainActivity keeps a list of them, and nothing reads a member of it. */
public class RSS {
}
