window.STORY = {
  title: '第一章',
  scenes: [
    { label: 'c1s1', text: '夜里，手机突然亮了起来，一条陌生的消息：“明天见。”' },
    { label: 'c1s2', text: '第二天一早，门口站着一个陌生人。', question: '要开门吗？',
      items: [{ text: '开门' }, { text: '装作不在家', gotoChapter: { chapter: '1', startLabel: 'c1s1' } }] }
  ]
};
